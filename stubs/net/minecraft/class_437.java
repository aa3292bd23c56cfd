package net.minecraft;

/** Stand-in for one of the game's screens: only whether one is open matters to the mod. */
public class class_437 {}
