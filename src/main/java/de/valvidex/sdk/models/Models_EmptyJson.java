package de.valvidex.sdk.models;

/** An empty JSON object as request body or response. */
public class Models_EmptyJson {
}
