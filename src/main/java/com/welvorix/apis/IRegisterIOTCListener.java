/*
 * Declares one callback that carries a command code, a byte buffer and its length.
 */
package com.welvorix.apis;

/**
 * Receives each command that the native client hands to WelvorixAPIs.CommandCallback.
 */
public interface IRegisterIOTCListener {
    void receviceSessionInfo(int dwCmd, byte[] pBuffer, int nBufferLen);
}
