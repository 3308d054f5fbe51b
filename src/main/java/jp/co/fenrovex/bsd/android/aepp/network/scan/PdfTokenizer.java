package jp.co.fenrovex.bsd.android.aepp.network.scan;

import java.util.ArrayList;

/**
 * Holds tokens (setContent) or raw lines (setLines), walked by a forward cursor, a backward cursor
 * and a peek offset relative to the backward one.
 */
class PdfTokenizer {
	final PdfImageExtractor owner;
	String[] lines;

	int lineCount;
	int lineIndex;
	int reverseIndex;
	int lookahead;

	PdfTokenizer(PdfImageExtractor owner) {
		this.owner = owner;
		this.lines = null;
		this.lineCount = 0;
		this.lineIndex = 0;
		this.reverseIndex = 0;
		this.lookahead = 0;
	}

	/* Private helper function; extract all tokens in a buffer. */
	private String[] tokenize(String source) {
		char c;
		int max;
		int idx;
		int endIdx;
		int startIdx;
		ArrayList<String> result;

		result = new ArrayList<String>();
		max = source.length();
		startIdx = -1;

		// Tokens split only at whitespace, '/', '(' and '%', so "/Type/XObject" gives two tokens
		// but "5>>" stays one.
		for(idx = 0; idx < max; idx++) {
			switch(source.charAt(idx)) {
				case '%':
					/* a COMMENT runs until \r or \n and is stored as one token */
					if(startIdx >= 0) {
						/* if string in token, store token to result */
						result.add(source.substring(startIdx, idx));
					}
					startIdx = idx;
					for(endIdx = idx + 1; endIdx < max; endIdx++) {
						c = source.charAt(endIdx);
						if(c == '\n' || c == '\r') {
							break;
						}
					}
					// An unterminated comment is not stored here; startIdx stays set so the
					// end-of-input step picks it up.
					if(endIdx < max) {
						result.add(source.substring(startIdx, endIdx));
						startIdx = -1;
					}
					idx = endIdx;
					break;

				case '/':
					/* '/' ends the current token and starts a new one */
					if(startIdx >= 0) {
						result.add(source.substring(startIdx, idx));
					}
					startIdx = idx;
					break;

				case '(':
					/* a string up to ')' is stored as one token */
					if(startIdx >= 0) {
						/* if string in token, store token to result */
						result.add(source.substring(startIdx, idx));
					}
					startIdx = idx;
					// The string ends at the first ')'.
					for(endIdx = idx + 1; endIdx < max; endIdx++) {
						if(source.charAt(endIdx) == ')') {
							break;
						}
					}
					if(endIdx < max) {
						result.add(source.substring(startIdx, endIdx + 1));
						startIdx = -1;
					}
					idx = endIdx;
					break;

				case '\0':
				case '\t':
				case '\n':
				case '\f':
				case '\r':
				case ' ':
					/* delimiter; store the current token to result */
					if(startIdx >= 0) {
						result.add(source.substring(startIdx, idx));
						startIdx = -1;
					}
					break;

				default:
					if(startIdx < 0) {
						/* Token start position. */
						startIdx = idx;
					}
					break;
			}
		}
		if(startIdx >= 0) {
			/* store the remaining token to result */
			result.add(source.substring(startIdx, max));
		}

		return result.toArray(new String[0]);
	}

	public void reset() {
		this.lineIndex = 0;
		this.reverseIndex = this.lineCount - 1;
		this.lookahead = 0;
	}

	public void setLines(String source) {
		/* split the source into lines */
		this.lines = source.replace("/", " /").split("[\r\n]");

		this.lineCount = this.lines.length;
		this.reset();
	}

	/**
	 * Returns the next non-empty entry, or null at the end; clears any peek.
	 */
	public String nextToken() {
		String token;

		token = null;
		this.lookahead = 0;
		do {
			if(this.lineIndex >= this.lineCount) {
				break;
			}
			if(this.lines[this.lineIndex].equals("")) {
				this.lineIndex++;
				continue;
			}
			token = this.lines[this.lineIndex++];
			break;
		} while(true);

		return token;
	}

	public void setContent(String source) {
		// store the generated tokens to lines
		this.lines = this.tokenize(source);
		this.lineCount = this.lines.length;
		this.reset();
	}

	/**
	 * Returns the previous non-empty entry, or null at the start; clears any peek.
	 */
	public String previousToken() {
		String token;

		token = null;
		this.lookahead = 0;
		do {
			if(this.reverseIndex < 0) {
				break;
			}
			if(this.lines[this.reverseIndex].equals("")) {
				this.reverseIndex--;
				continue;
			}
			token = this.lines[this.reverseIndex--];
			break;
		} while(true);

		return token;
	}

	/**
	 * Looks at entries after the one previousToken last returned without moving either cursor;
	 * each call moves one further until next or previous is called.
	 */
	public String peekToken() {
		String token;

		token = null;
		if(this.lookahead == 0) {
			this.lookahead = 1;
		}
		do {
			if(this.reverseIndex + lookahead + 1 >= this.lineCount) {
				break;
			}

			if(this.lines[this.reverseIndex + this.lookahead + 1].equals("")) {
				this.lookahead++;
				continue;
			}

			token = this.lines[this.reverseIndex + this.lookahead + 1];
			this.lookahead++;
			break;
		} while(true);

		return token;
	}




}
