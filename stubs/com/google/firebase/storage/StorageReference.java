/* Stand-in for Firebase Storage's reference type: the app declares one and calls nothing on it. */
package com.google.firebase.storage;

public class StorageReference {
}
