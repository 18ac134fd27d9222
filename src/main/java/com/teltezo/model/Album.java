package com.teltezo.model;

/** An album of a production. */
public class Album extends Item {
}
