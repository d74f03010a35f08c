package com.brirelin.common.storage;

/**
 * A statistics server listed in the game data.
 */
public class ServerInfo {
}
