package com.lanveria.app.php;

/**
 * What the game's server answered a request: code 0 when it took the request, else the HTTP status
 * it answered with, or -1 when no answer came; json is the answer's body.
 */
public class PHPResult {
	/**
	 * It starts at -1, so a result that was never filled reads as "no answer".
	 */
	public int code = -1;
	public String json;
}
