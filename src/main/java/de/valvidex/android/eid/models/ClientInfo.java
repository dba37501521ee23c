package de.valvidex.android.eid.models;

/**
 * Client description sent inside ClientInfoPayload. Nothing in the app fills it yet, so it has no
 * fields.
 */
public class ClientInfo {
}
