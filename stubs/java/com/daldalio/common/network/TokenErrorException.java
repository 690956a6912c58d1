package com.daldalio.common.network;

import java.io.IOException;

/**
 * Stand-in for the maker's common library: the failure a call gets when the server's envelope
 * carries one of the token error codes (outside code no registry serves; see README).
 */
public class TokenErrorException extends IOException {

    private final int code;

    public TokenErrorException(int code) {
        super("token error, code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
