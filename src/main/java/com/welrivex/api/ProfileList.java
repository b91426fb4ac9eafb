/*
 * Collects profile key/value pairs as protobuf ProfileEntry messages for the upload and update
 * calls to send, either added one at a time with duplicate-key and count checks or replaced as a
 * whole list.
 */
package com.welrivex.api;

import com.welrivex.api.socket.proto.SocketMessageProto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileList {
	List<Map.Entry<String, String>> profiles = null;
	List<SocketMessageProto.ProfileEntry> profileEntry = null;
	
	
	public ProfileList() {
		profileEntry = new ArrayList<>();
	}
	
	public void setData(String key, String value)  throws Exception {
		try {
			// A repeated key throws before anything is added, so a failed call leaves the entries
			// unchanged.
			for (SocketMessageProto.ProfileEntry p : profileEntry) {
				System.out.println(p.getKey());
				if (p.getKey().equals(key)) {
					throw new Exception("overlap key!!");
				}
			}
		
			// The size is checked before adding, so the list holds at most 10 entries and the 11th
			// call throws.
			if (profileEntry.size() < 10) {
        		profileEntry.add(SocketMessageProto.ProfileEntry.newBuilder()
						.setKey(key)
						.setValue(value)
						.build());
			}
			else {
				throw new Exception("overflow profile count");
			}
			
		}
		catch (Exception e) {
			throw e;
		}
	}
	
	public  void setData(List<SocketMessageProto.ProfileEntry> profileEntry)  throws Exception {
			try {
			    // A list of 10 is rejected here, so a whole-list replacement accepts at most 9,
			    // and the caller's list is kept by reference.
			    if (profileEntry.size() < 10) {
			    	this.profileEntry = profileEntry;
				}
				else {
					throw new Exception("overflow profile count");
				}
				
			}
			catch (Exception e) {
				throw e;
	    	}
	}

	public Iterable<SocketMessageProto.ProfileEntry> getProfileEntry() {
		return profileEntry;
	}
	
	public int getSize() {
		return profileEntry.size();
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append(ProfileList.class.getSimpleName())
			.append(" [")
			.append("profileEntry=")
			.append(profileEntry)
			.append("]")
			.toString();
	}
	
	
}
