package otr;

/**
 * Builds a plaintext message, optionally ending in a whitespace tag that WhitespaceTagParser reads
 * back: the tag base followed by one version tag for each flag bit (1, 2 and 4).
 */
public class PlaintextMessageBuilder
{
	private String text = "";
	private byte tagFlags;

	public PlaintextMessageBuilder()
	{
		WhitespaceTagParser.initTags();
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setTag(byte flags)
	{
		this.tagFlags = flags;
	}

	public String build()
	{
		if (tagFlags == 0)
		{
			return text;
		}

		StringBuffer result = new StringBuffer(text).append(WhitespaceTagParser.tagBase);
		if ((tagFlags & 1) != 0)
		{
			result.append(WhitespaceTagParser.tagVersion2);
		}
		if ((tagFlags & 2) != 0)
		{
			result.append(WhitespaceTagParser.tagVersion3);
		}
		if ((tagFlags & 4) != 0)
		{
			result.append(WhitespaceTagParser.tagVersion4);
		}
		return result.toString();
	}
}
