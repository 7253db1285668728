/*
 * Stand-in for Firebase Realtime Database's DatabaseError: handed to a listener whose read is cancelled.
 */
package com.google.firebase.database;

/**
 * Carries no code, message or details, unlike Firebase's DatabaseError.
 */
public class DatabaseError {
}
