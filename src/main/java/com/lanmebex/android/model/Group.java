/*
 * Group data arrives as JSON through Gson, is loaded from a local table by fromCursor, and is
 * serialized through Externalizable. Externalizable covers only the five JSON fields; isJoinGroup
 * and whisperId come from the cursor and keep their defaults after readExternal.
 */
package com.lanmebex.android.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class Group implements Externalizable {

	@SerializedName("GroupId")
	public String groupId = "";
	@SerializedName("Name")
	public String name = "";
	@SerializedName("Description")
	public String description = "";
	@SerializedName("BackgroundUrls")
	public List<String> backgroundUrls= new ArrayList<String>();
	@SerializedName("MemberCount")
	public int memberCount;
	/**
	 * These two fields are not written by writeExternal.
	 */
	public boolean isJoinGroup = false;
	public String whisperId = "";
	
	/**
	 * Reads in the exact order writeExternal writes; the public no-arg constructor implied by the
	 * class is what deserialization instantiates first.
	 */
	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		groupId = (String) input.readObject();
		name = (String) input.readObject();
		description = (String) input.readObject();
		backgroundUrls = (List<String>) input.readObject();
		memberCount = input.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(groupId);
		output.writeObject(name);
		output.writeObject(description);
		output.writeObject(backgroundUrls);
		output.writeInt(memberCount);
	}
	
	/**
	 * Columns are found by name, so column order in the query does not matter, but every named
	 * column must be present.
	 */
	public static Group fromCursor(Cursor cursor){
		Group group = new Group();
		group.groupId = cursor.getString(cursor.getColumnIndex("_id"));
		group.name = cursor.getString(cursor.getColumnIndex("group_name"));
		group.description = cursor.getString(cursor.getColumnIndex("group_description"));
		group.memberCount = cursor.getInt(cursor.getColumnIndex("group_memberCount"));
		// Only a stored 1 marks the group as joined; 0 or any other value gives false.
		group.isJoinGroup = cursor.getInt(cursor.getColumnIndex("group_is_join_group")) == 1 ;
		group.whisperId = cursor.getString(cursor.getColumnIndex("whisper_id"));
		
		// Background URLs are stored as a comma-separated list
		String[] urls= cursor.getString(cursor.getColumnIndex("group_backgroundUrls")).split(",");
		// "a.png,b.png" adds two entries; an empty string adds one empty entry, and a null column
		// value throws on split.
		for(int i =0;i<urls.length;i++){
			group.backgroundUrls.add(urls[i]);
		}
		return group;					
	}

}
