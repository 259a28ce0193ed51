/*
 * Runtime exception for an SDK API called before initialization, with or without a message.
 */
package com.brivador.game.api.exception;

/**
 * SDK が初期化される前に API が呼び出された場合に送出される例外です。
 */
public class BrivadorSdkNotInitializedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BrivadorSdkNotInitializedException() {
		super();
	}

	public BrivadorSdkNotInitializedException(String message) {
		super(message);
	}
}
