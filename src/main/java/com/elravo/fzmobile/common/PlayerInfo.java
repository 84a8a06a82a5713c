package com.elravo.fzmobile.common;

/**
 * What an observer tells the SDK about the player. The game gives none yet, so it carries nothing.
 */
public class PlayerInfo {
}
