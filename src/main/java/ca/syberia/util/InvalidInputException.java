package ca.syberia.util;

import java.io.IOException;

/**
 Thrown when input bytes or text cannot be decoded into what was expected.
 It is an IOException, so that readers of streams and sockets can pass it on
 beside their other I/O errors.
 */

public class InvalidInputException extends IOException
{
	public InvalidInputException(String message)
	{
		super(message);
	}
}
