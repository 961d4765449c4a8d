package com.ixtevan.VOFiles;

/**
 * The server's answer to a profile update (API.updateApplicationUser). The app reads nothing from
 * it.
 */
public class VoApplicationUser {
}
