package com.teltezo.model;

/** A singer, as looked up by the player and the song library. */
public class Artist extends Item {
}
