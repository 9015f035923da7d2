package com.melratec.game.config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * An INI file: "[name]" opens a section, "key=value" lines fill it, lines starting with ';' or '#'
 * are comments. Used for the asset "cfg" and for the stats control file "kctrl.dat".
 */
public final class ConfigFile
{
	public static final class Section
	{
		public final Map<String, String> values = new HashMap<String, String>();
	}

	public final Map<String, Section> sections = new HashMap<String, Section>();

	public ConfigFile ()
	{
	}

	/**
	 * Reads the file at path; a missing or unreadable file throws.
	 */
	public ConfigFile (String path) throws IOException
	{
		Reader reader = new InputStreamReader(new FileInputStream(path), "utf-8");
		try {
			load(reader);
		} finally {
			reader.close();
		}
	}

	/**
	 * Parses the text into sections; keys before any section header are ignored.
	 */
	public boolean load (Reader reader) throws IOException
	{
		BufferedReader in = new BufferedReader(reader);
		Section current = null;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				current = sections.get(name);
				if (current == null) {
					current = new Section();
					sections.put(name, current);
				}
				continue;
			}
			int eq = line.indexOf('=');
			if (current != null && eq > 0) {
				current.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		return true;
	}

	public String getString (String section, String key, String def)
	{
		Section group = sections.get(section);
		String value = group == null ? null : group.values.get(key);
		return value == null ? def : value;
	}

	/**
	 * The value as an int, or 0 when it is missing or not a number.
	 */
	public int getInt (String section, String key)
	{
		try {
			return Integer.parseInt(getString(section, key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
