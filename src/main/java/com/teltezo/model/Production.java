package com.teltezo.model;

/** A production company; it owns albums. */
public class Production extends Item {
}
