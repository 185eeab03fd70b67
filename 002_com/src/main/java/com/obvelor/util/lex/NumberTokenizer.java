package com.obvelor.util.lex;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * A Tokenizer implementation that parses integer and decimal point numbers with an optional
 * sign and exponent. Thousands and other digit group separaters are not recognized. A second
 * decimal point or exponent in a number is reported as an error.
 */
public class NumberTokenizer extends Tokenizer {

    /**
     * Called by LexicalParser to get an instance of parser. No arguments are allowed.
     * @param parser the parser making the call
     * @param tokens the arguments for the parser
     * @return an instance of the tokenizer
     */
	public static Tokenizer getInstance(LexicalParser parser, List<Token> tokens) {
		if (tokens.size() > 0)
			throw parser.newTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.BounderTokenizer.str.0"), tokens.get(0), null);
		return new NumberTokenizer(parser);
	}

	/**
	 * Constructor, provided for public uses
	 * @param parser the parent lexical parser
	 */
    public NumberTokenizer(LexicalParser parser) {
        super(parser);
    }

	protected boolean canStart(char firstChar) throws IOException {
        boolean result = Character.isDigit(firstChar);
        if (result)
            buffer.append(firstChar);
        else if (firstChar == '.') {
        	// preload another character to assert a digit
        	int data = read();
        	if (Character.isDigit((char)(data)))
        	{
        		buffer.append(firstChar);
        		buffer.append((char)data);
        		result = true;
        	}
        	else
        		unread(data);
        } else if (firstChar == '+' || firstChar == '-') {
        	int data = read();
        	if (Character.isDigit((char)data)) {
        		buffer.append(firstChar);
        		buffer.append((char)data);
        		result = true;
        	}
        	else if (data == '.') {
            	int next = read();
            	if (Character.isDigit((char)next)) {
            		buffer.append(firstChar);
            		buffer.append((char)data);
            		buffer.append((char)next);
            		result = true;
            	}
            	else {
            		unread(next);
            		unread(data);
            	}
        	}
        	else
        		unread(data);
        }
        return result;
	}

	protected void parseNextText() throws IOException {
        int data = read();
        boolean haveDecimal = buffer.indexOf(".") >= 0;
        boolean haveExponent = false;
        boolean notDone = true;
        while (data >= 0 && notDone) {
            char ch = (char) data;
            if (Character.isDigit(ch))
                buffer.append(ch);
            else if (ch == '.') {
                if (haveDecimal)
                    throwTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.NumberTokenizer.str.0"), null, null);                
                buffer.append(ch);
                haveDecimal = true;
            } else if (ch == 'e' || ch == 'E') {
                if (haveExponent)                 
                    throwTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.NumberTokenizer.str.0"), null, null);
                
                buffer.append(ch);
                data = read();
                if (data == '+' || data == '-') {
                	buffer.append((char) data);
                	data = read();
                }
                    
                if (Character.isDigit((char)data))
                    buffer.append((char)data);
                else
                    throwTokenException(ModuleITKOUtils.resources.get("autogen.util.lex.NumberTokenizer.str.0"), null, null);
               	haveDecimal = true;
                haveExponent = true;
            } else
                notDone = false;
            if (notDone)
                data = read();
        }
        unread(data);
	}

	protected Token createEmptyToken() {
        return new NumberToken(new BigDecimal(buffer.toString()));
	}
}
