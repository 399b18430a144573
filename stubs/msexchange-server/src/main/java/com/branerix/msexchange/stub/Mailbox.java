/*
 * Stands in for a Microsoft Exchange Server mailbox: the contacts and calendar folders of one user (by primary SMTP
 * address), kept in memory by the MS Exchange stand-in.
 */
package com.branerix.msexchange.stub;

import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdNameType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One user's folders, each mapping item id to item. Items are replaced, never changed, once stored.
 */
class Mailbox {

	private final String smtpAddress;
	private final Map<DistinguishedFolderIdNameType, Map<String, ItemType>> folders = new EnumMap<>(
			DistinguishedFolderIdNameType.class);

	Mailbox(String smtpAddress) {
		this.smtpAddress = smtpAddress;
		for (DistinguishedFolderIdNameType folder : DistinguishedFolderIdNameType.values()) {
			folders.put(folder, new LinkedHashMap<>());
		}
	}

	String getSmtpAddress() {
		return smtpAddress;
	}

	Map<String, ItemType> folder(DistinguishedFolderIdNameType folder) {
		return folders.get(folder);
	}

	/** @return the folder holding the item, null when no folder does */
	DistinguishedFolderIdNameType folderOf(String itemId) {
		for (Map.Entry<DistinguishedFolderIdNameType, Map<String, ItemType>> folder : folders.entrySet()) {
			if (folder.getValue().containsKey(itemId)) {
				return folder.getKey();
			}
		}
		return null;
	}

	/** @return the item, null when no folder holds it */
	ItemType item(String itemId) {
		DistinguishedFolderIdNameType folder = folderOf(itemId);
		return folder == null ? null : folders.get(folder).get(itemId);
	}
}
