package net.minecraft;

/** Stand-in for the game's client player: only whether one is in the world matters to the mod. */
public class class_746 {}
