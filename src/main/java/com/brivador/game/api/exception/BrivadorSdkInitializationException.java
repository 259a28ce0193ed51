/*
 * Runtime exception raised when SDK initialization fails, carrying either a message or the
 * underlying cause.
 */
package com.brivador.game.api.exception;

/**
 * SDK の初期化に失敗した場合に送出される例外です。
 */
public class BrivadorSdkInitializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BrivadorSdkInitializationException(String message) {
		super(message);
	}

	public BrivadorSdkInitializationException(Throwable cause) {
		super(cause);
	}
}
