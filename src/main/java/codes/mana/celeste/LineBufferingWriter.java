/*
 * Splits written text at newline characters and holds the partial line in a reused builder; flush
 * and close end a pending partial line just as a newline does.
 */
package codes.mana.celeste;

import java.io.Writer;

/**
 * Writer that collects characters into lines and discards each completed line.
 */
@Deprecated
public class LineBufferingWriter extends Writer
{
	public final String tag;
	public StringBuilder builder = new StringBuilder(128);

	public LineBufferingWriter(String tag)
	{
		this.tag = tag;
	}

	public final void flushLine()
	{
		if (builder.length() > 0)
		{
			builder.toString();
			builder.delete(0, builder.length());
		}
	}

	@Override public void close()
	{
		flushLine();
	}

	@Override public void flush()
	{
		flushLine();
	}

	@Override public void write(char[] cbuf, int off, int len)
	{
		for (int i = 0; i < len; i++)
		{
			char c = cbuf[off + i];
			// A newline is never stored, and consecutive newlines do nothing because an empty
			// builder is skipped.
			if (c == '\n')
			{
				flushLine();
			}
			else
			{
				builder.append(c);
			}
		}
	}
}
