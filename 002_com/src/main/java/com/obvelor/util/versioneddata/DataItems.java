package com.obvelor.util.versioneddata;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.Set;

/**	A class to read and edit data from a set of ID'd data items. */
public final class DataItems
{
	@NonNls
	public static final String copyrightNotice = "Copyright 2013 Example Corp.  All rights reserved";

	private Map<String, DataFactory> factories;

	/**
		Creates an object from the given text within the given class.
		<p/>
		This is a convenience for reading from a resource loaded through the given class:

			new DataItems(MyClass.class, "/foo/bar.dat")

		@param ref		The root class (including package), for package-relative resource names
		@param name		The name of the resource to read
	 */
	public DataItems(Class ref, String name)
	{
		// getResourceAsStream returns null for a missing resource, and InputStreamReader then
		// throws NullPointerException. The reader decodes with the platform default charset.
		this(ref.getResourceAsStream(name));
	}

	private DataItems(InputStream resource)
	{
		try (Reader reader = new InputStreamReader(resource))
		{
			factories = new DefinitionParser(reader).getFactories();
		}
		catch (IOException ioe)
		{
			/* the definitions are already parsed; a failure on close is ignored */
		}
	}

	/**	Parse the given data definitions, including the given custom field parsers.

		@param data		the factory data source
		@param parsers	the custom field parsers (may be {@code null})
	 */
	public DataItems(Reader data, FieldParser... parsers)
	{
		factories = new DefinitionParser(data, parsers).getFactories();
	}

	/**	Attempts to create a {@link DataItem} with the given {@code id}. The cast to
		a specific class is unverified; this method should only be used when the
		caller knows that the cast can be done safely.

		@param id	the ID of the item to create
		@return		The item created by the factory
	 */
	public <T extends DataItem> T createDataItem(String id)
	{
		return createDataItem(id, null);
	}

	/**
	 * A null version is handed unchanged to the factory's createFor.
	 */
	public <T extends DataItem> T createDataItem(String id, Version version)
	{
		DataFactory factory = factories.get(id);
		if (factory == null)
		{
			throw new IllegalArgumentException(ModuleITKOUtils.resources.get(
					"util.versioneddata.DataItems.missing.item", new String[]{id}));
		}
		// This cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
		// assignment, not here.
		return (T)factory.createFor(version);
	}

	/**	Creates a data item matching the specified type and populated with data from the byte array.

		@param id					the id of the factory to create the item
		@param array				data source
		@return DataItem			new data item with data read from the array
		@throws IOException			if a read error occurs
		@throws NullPointerException	if the input array is {@code null}
	 */
	public <T extends DataItem> T readDataItem(String id, byte[] array)
		throws IOException
	{
		return readDataItem(id, null, array);
	}

	public <T extends DataItem> T readDataItem(String id, Version version, byte[] array)
		throws IOException
	{
		T item = createDataItem(id, version);
		read(item, array);
		return item;
	}

	/**	Fills in the data item with the contents of the byte array.

		@param item					the item to read the data in
		@param array				data source
		@throws IOException			if a read error occurs
		@throws NullPointerException	if either parameter is {@code null}
	 */
	public void read(DataItem item, byte[] array)
		throws IOException
	{
		try (ByteArrayInputStream stream = new ByteArrayInputStream(array))
		{
			// If item.read throws, logReadComplete is skipped, but the stream is still closed by
			// the try block.
			item.logReadAttempt();
			item.read(stream);
			item.logReadComplete();
		}
	}

	/**	Creates a data item matching the specified type and populated with data from the simple field.

		@param id					the id of the factory to create the item
		@param field				data source
		@return DataItem			new data item with data read from the field
		@throws IOException			if a read error occurs
		@throws NullPointerException	if the field is {@code null}
	 */
	public <T extends DataItem> T readDataItem(String id, SimpleField field)
		throws IOException
	{
		return readDataItem(id, null, field);
	}

	public <T extends DataItem> T readDataItem(String id, Version version, SimpleField field)
		throws IOException
	{
		T item = createDataItem(id, version);
		read(item, field);
		return item;
	}

	/**	Fills in the data item with the contents of the simple field

		@param item					the item to read the data in
		@param field				data source
		@throws IOException			if a read error occurs
		@throws NullPointerException	if either parameter is {@code null}
	 */
	public void read(DataItem item, SimpleField field)
		throws IOException
	{
		read(item, field.getData());
	}

	/**	Get the set of all the defined item names. */
	public Set<String> getItemNames()
	{
		// This is the live key set of the parsed map, in definition order, so removing a key also
		// removes its factory.
		return factories.keySet();
	}

	/**
	 * Items are written one after another into a single array, in argument order. A null or empty
	 * argument gives an empty array, and any write IOException gives null.
	 */
	public byte[] toByteArray(DataItem... items)
	{
		byte[] result = null;
		try
		{
			try (ByteArrayOutputStream stream = new ByteArrayOutputStream())
			{
				if (items != null)
				{
					for (DataItem item : items)
					{
						item.write(stream);
					}
				}
				result = stream.toByteArray();
			}
		}
		catch (IOException ioe)
		{
			/* on a write error the result stays null */
		}
		return result;
	}
}
