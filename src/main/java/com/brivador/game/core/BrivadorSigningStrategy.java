package com.brivador.game.core;

import oauth.signpost.signature.AuthorizationHeaderSigningStrategy;

/**
 * The signing strategy of the SDK's consumers: signpost's own strategy, which writes the signature
 * and the other oauth_ parameters into the request's Authorization header.
 */
public class BrivadorSigningStrategy extends AuthorizationHeaderSigningStrategy {

	/**
	 * Kept fixed because signpost signing strategies are Serializable.
	 */
	private static final long serialVersionUID = 1L;

}
