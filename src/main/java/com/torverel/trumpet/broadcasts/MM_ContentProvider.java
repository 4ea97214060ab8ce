/*
 * A content provider used only for its onCreate. On creation it registers a SendBroadcastReceiver
 * on the Application context for the "com.torverel.ivorysdk.SEND" action. Every data method is a
 * stub: queries, types and inserts return null, and delete and update report 0 rows.
 */
package com.torverel.trumpet.broadcasts;

import receivers.SendBroadcastReceiver;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MM_ContentProvider extends ContentProvider
{
	/**
	 * Android creates providers when the app process starts, before Application.onCreate, so the
	 * receiver is registered with no activity involved. The cast requires getContext to return the
	 * Application.
	 */
	@Override
	public boolean onCreate()
	{
        ( ( Application )this.getContext( )).registerReceiver( new SendBroadcastReceiver( ),  new IntentFilter( "com.torverel.ivorysdk.SEND" ));
		return true;
	}

	@Nullable
	@Override
	public Cursor query( @NonNull Uri uri, @Nullable String[ ] projection, @Nullable String selection, @Nullable String[ ] selectionArgs, @Nullable String sortOrder )
	{
		// No data is served here, so callers get a null cursor.
		return null;
	}

	@Nullable
	@Override
	public String getType( @NonNull Uri uri )
	{
		return null;
	}

	@Nullable
	@Override
	public Uri insert( @NonNull Uri uri, @Nullable ContentValues values )
	{
		return null;
	}

	@Override
	public int delete( @NonNull Uri uri, @Nullable String selection, @Nullable String[ ] selectionArgs )
	{
		return 0;
	}

	@Override
	public int update( @NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[ ] selectionArgs )
	{
		return 0;
	}
}
