/*
 * Stands in for Microsoft Exchange Server's item property handling: reading an item's property by its EWS path
 * (FieldURI, ExtendedFieldURI), evaluating FindItem restrictions and applying UpdateItem's SetItemField and
 * DeleteItemField changes (FieldURI, IndexedFieldURI, ExtendedFieldURI), for the MS Exchange stand-in.
 */
package com.branerix.msexchange.stub;

import com.microsoft.schemas.exchange.services._2006.types.AppendToItemFieldType;
import com.microsoft.schemas.exchange.services._2006.types.BasePathToElementType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContainmentComparisonType;
import com.microsoft.schemas.exchange.services._2006.types.ContainsExpressionType;
import com.microsoft.schemas.exchange.services._2006.types.DictionaryURIType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedPropertySetType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.IsEqualToType;
import com.microsoft.schemas.exchange.services._2006.types.IsGreaterThanType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.ObjectFactory;
import com.microsoft.schemas.exchange.services._2006.types.PathToExtendedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PathToIndexedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PathToUnindexedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressKeyType;
import com.microsoft.schemas.exchange.services._2006.types.SearchExpressionType;
import com.microsoft.schemas.exchange.services._2006.types.SetItemFieldType;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.function.Function;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMResult;

/**
 * Item properties by EWS path. A FieldURI such as "contacts:GivenName" names the item's element "GivenName".
 */
final class ItemFields {

	private static final int GLOBAL_OBJECT_ID = 0x23;
	private static final String PHYSICAL_ADDRESS = "contacts:PhysicalAddress:";
	private static final JAXBContext CONTEXT;
	private static final DatatypeFactory DATATYPES;

	static {
		try {
			CONTEXT = JAXBContext.newInstance(ObjectFactory.class);
			DATATYPES = DatatypeFactory.newInstance();
		} catch (JAXBException | DatatypeConfigurationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private ItemFields() {
	}

	static XMLGregorianCalendar now() {
		return DATATYPES.newXMLGregorianCalendar(new GregorianCalendar(TimeZone.getTimeZone("UTC")));
	}

	/** @return a deep copy of the item */
	@SuppressWarnings("unchecked")
	static <T extends ItemType> T copy(T item) {
		try {
			DOMResult result = new DOMResult();
			CONTEXT.createMarshaller().marshal(new JAXBElement<>(new QName("urn:copy", "Item"), (Class<T>) item.getClass(),
					item), result);
			return CONTEXT.createUnmarshaller().unmarshal(result.getNode(), (Class<T>) item.getClass()).getValue();
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return whether the item meets the restriction's search expression */
	static boolean matches(ItemType item, SearchExpressionType expression) {
		if (expression instanceof IsGreaterThanType) {
			IsGreaterThanType greater = (IsGreaterThanType) expression;
			Object value = value(item, greater.getPath().getValue());
			// Only a date can count as greater here, so a number or text value never matches, and
			// the right side is read only as a Constant; Exchange also compares numbers and
			// accepts a FieldURIOrConstant that names a field.
			return value instanceof XMLGregorianCalendar && ((XMLGregorianCalendar) value).toGregorianCalendar().getTimeInMillis()
					> DATATYPES.newXMLGregorianCalendar(greater.getFieldURIOrConstant().getConstant().getValue())
							.toGregorianCalendar().getTimeInMillis();
		}
		if (expression instanceof IsEqualToType) {
			IsEqualToType equal = (IsEqualToType) expression;
			Object value = value(item, equal.getPath().getValue());
			// Equality is by the value's text, so a date equals the constant only when both are
			// written the same way, not whenever they name the same instant as in Exchange.
			return value != null && value.toString().equals(equal.getFieldURIOrConstant().getConstant().getValue());
		}
		if (expression instanceof ContainsExpressionType) {
			// ExactPhrase: the whole value is the constant
			ContainsExpressionType contains = (ContainsExpressionType) expression;
			Object value = value(item, contains.getPath().getValue());
			String constant = contains.getConstant().getValue();
			// ContainmentMode is not read, so Substring or Prefixed restrictions also need the
			// whole value to match. Of the comparisons, only IgnoreCase ignores case, so
			// IgnoreCaseAndNonSpacingCharacters or LooseAndIgnoreCase compare exactly here, unlike
			// Exchange.
			return value != null && (contains.getContainmentComparison() == ContainmentComparisonType.IGNORE_CASE
					? value.toString().equalsIgnoreCase(constant) : value.toString().equals(constant));
		}
		// And, Or, Not, Exists, IsLessThan and the other restrictions end here with an exception,
		// whereas Exchange evaluates them.
		throw new UnsupportedOperationException("Restriction " + expression.getClass().getSimpleName());
	}

	/**
	 * @return the value at a FieldURI or ExtendedFieldURI path; the Meeting property 0x23 of a calendar item is the
	 *         global object id of its UID
	 */
	private static Object value(ItemType item, BasePathToElementType path) {
		if (path instanceof PathToUnindexedFieldType) {
			return get(item, elementName(((PathToUnindexedFieldType) path).getFieldURI().value()));
		}
		PathToExtendedFieldType extended = (PathToExtendedFieldType) path;
		for (ExtendedPropertyType property : item.getExtendedProperty()) {
			if (sameProperty(property.getExtendedFieldURI(), extended)) {
				return property.getValue();
			}
		}
		if (item instanceof CalendarItemType && ((CalendarItemType) item).getUID() != null
				&& extended.getDistinguishedPropertySetId() == DistinguishedPropertySetType.MEETING
				&& Objects.equals(extended.getPropertyId(), GLOBAL_OBJECT_ID)) {
			return GlobalObjectId.of(((CalendarItemType) item).getUID());
		}
		return null;
	}

	/**
	 * Applies a SetItemField (value from the change's item) or DeleteItemField change to the item.
	 */
	static void apply(ItemType item, ItemChangeDescriptionType change) {
		BasePathToElementType path = change.getPath().getValue();
		ItemType source = null;
		if (change instanceof AppendToItemFieldType) {
			// Exchange accepts AppendToItemField for fields such as the body, but here it is
			// refused.
			throw new UnsupportedOperationException("AppendToItemField");
		}
		if (change instanceof SetItemFieldType) {
			SetItemFieldType set = (SetItemFieldType) change;
			source = set.getCalendarItem() != null ? set.getCalendarItem()
					: set.getContact() != null ? set.getContact() : set.getItem();
		}
		if (path instanceof PathToUnindexedFieldType) {
			String name = elementName(((PathToUnindexedFieldType) path).getFieldURI().value());
			set(item, name, source == null ? null : get(source, name));
		} else if (path instanceof PathToExtendedFieldType) {
			item.getExtendedProperty().removeIf(p -> sameProperty(p.getExtendedFieldURI(), (PathToExtendedFieldType) path));
			if (source != null) {
				source.getExtendedProperty().stream()
						.filter(p -> sameProperty(p.getExtendedFieldURI(), (PathToExtendedFieldType) path))
						.forEach(item.getExtendedProperty()::add);
			}
		} else {
			applyIndexed((ContactItemType) item, (ContactItemType) source, (PathToIndexedFieldType) path);
		}
	}

	private static void applyIndexed(ContactItemType contact, ContactItemType source, PathToIndexedFieldType path) {
		String index = path.getFieldIndex();
		if (path.getFieldURI() == DictionaryURIType.CONTACTS_EMAIL_ADDRESS) {
			if (contact.getEmailAddresses() == null) {
				contact.setEmailAddresses(new EmailAddressDictionaryType());
			}
			replaceEntry(contact.getEmailAddresses().getEntry(),
					source == null ? null : source.getEmailAddresses().getEntry(), e -> e.getKey().value(), index);
		} else if (path.getFieldURI() == DictionaryURIType.CONTACTS_PHONE_NUMBER) {
			if (contact.getPhoneNumbers() == null) {
				contact.setPhoneNumbers(new PhoneNumberDictionaryType());
			}
			replaceEntry(contact.getPhoneNumbers().getEntry(),
					source == null ? null : source.getPhoneNumbers().getEntry(), e -> e.getKey().value(), index);
		} else {
			// one part (Street, City, ...) of the physical address with the key
			String part = path.getFieldURI().value().substring(PHYSICAL_ADDRESS.length());
			if (contact.getPhysicalAddresses() == null) {
				contact.setPhysicalAddresses(new PhysicalAddressDictionaryType());
			}
			PhysicalAddressDictionaryEntryType entry = physicalAddress(contact.getPhysicalAddresses().getEntry(), index);
			if (entry == null) {
				entry = new PhysicalAddressDictionaryEntryType();
				entry.setKey(PhysicalAddressKeyType.fromValue(index));
				contact.getPhysicalAddresses().getEntry().add(entry);
			}
			PhysicalAddressDictionaryEntryType sourceEntry = source == null ? null
					: physicalAddress(source.getPhysicalAddresses().getEntry(), index);
			set(entry, part, sourceEntry == null ? null : get(sourceEntry, part));
		}
	}

	/** Sets (in its place, else appended) or removes the dictionary entry with the key. */
	private static <E> void replaceEntry(List<E> entries, List<E> sourceEntries, Function<E, String> key, String index) {
		E replacement = sourceEntries == null ? null
				: sourceEntries.stream().filter(e -> key.apply(e).equals(index)).findFirst().orElse(null);
		for (int i = 0; i < entries.size(); i++) {
			if (key.apply(entries.get(i)).equals(index)) {
				if (replacement == null) {
					entries.remove(i);
				} else {
					entries.set(i, replacement);
				}
				return;
			}
		}
		if (replacement != null) {
			entries.add(replacement);
		}
	}

	private static PhysicalAddressDictionaryEntryType physicalAddress(List<PhysicalAddressDictionaryEntryType> entries,
			String index) {
		return entries.stream().filter(e -> e.getKey().value().equals(index)).findFirst().orElse(null);
	}

	private static boolean sameProperty(PathToExtendedFieldType a, PathToExtendedFieldType b) {
		return a.getDistinguishedPropertySetId() == b.getDistinguishedPropertySetId()
				&& Objects.equals(a.getPropertyTag(), b.getPropertyTag())
				&& Objects.equals(a.getPropertyName(), b.getPropertyName())
				&& Objects.equals(a.getPropertyId(), b.getPropertyId());
	}

	private static String elementName(String fieldURI) {
		return fieldURI.substring(fieldURI.indexOf(':') + 1);
	}

	/** @return the value of the object's element, null when its class has no such element */
	private static Object get(Object object, String elementName) {
		Field field = field(object.getClass(), elementName);
		try {
			return field == null ? null : field.get(object);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object object, String elementName, Object value) {
		Field field = field(object.getClass(), elementName);
		if (field == null) {
			throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no " + elementName);
		}
		try {
			field.set(object, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String elementName) {
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				XmlElement element = field.getAnnotation(XmlElement.class);
				if (element != null && element.name().equals(elementName)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		return null;
	}
}
