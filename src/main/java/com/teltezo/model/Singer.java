package com.teltezo.model;

/** A singer, as listed in the singer grids and looked up for song rows, the player and the library. */
public class Singer extends Item {
}
