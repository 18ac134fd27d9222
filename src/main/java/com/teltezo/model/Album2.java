package com.teltezo.model;

/** A singer, as listed in the singer grids and looked up for song rows. */
public class Album2 extends Item {
}
