/*
 * Gives static access to one shared Android AssetManager and reads a whole asset file into a
 * String. The manager must be set before either getter is used.
 */
package com.ralvidor.runtimeenvironment;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class AssetManagerAdapter
{
	public static void setAssetManager(AssetManager asset_manager)
	{
		mAssetManager = asset_manager;
	}

	public static AssetManager getAssetManager()
	{
		assert( mAssetManager != null );
		return mAssetManager;
	}

	protected static String getAssetManagerFileContentsAsString(String path)
	{
		assert( mAssetManager != null );

		String contents = null;

		try
		{
			InputStream inputStream = mAssetManager.open(path);
			if (inputStream != null)
			{
				// The "\A" delimiter matches only at the start of input, so next() returns the
				// entire stream as one token.
				Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
				if(scanner.hasNext() == true)
				{
					contents = scanner.next();
				}
				// Closing the scanner closes the asset stream too.
				scanner.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Stays null when the asset cannot be opened (the IOException is printed) or when it is
		// empty.
		return contents;
	}

	protected static AssetManager mAssetManager = null;
}
