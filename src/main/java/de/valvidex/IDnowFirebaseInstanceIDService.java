/*
 * Registers a Firebase instance ID service with no overridden behavior.
 */
package de.valvidex;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class IDnowFirebaseInstanceIDService extends FirebaseInstanceIdService { }
