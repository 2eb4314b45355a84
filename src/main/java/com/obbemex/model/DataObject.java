package com.obbemex.model;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * All records, deleted ones included, and the system row: the content of a backup file and of
 * the cloud copy. The JSON holds each object's fields by name and is stored encrypted as a
 * whole, so no value is readable in the file.
 */
public class DataObject {

	private static final String SYSTEM = "system";

	private final EnumMap<Model.TYPE, List<DBObject>> lists = new EnumMap<Model.TYPE, List<DBObject>>(Model.TYPE.class);
	private SystemObject system;

	public DataObject() {
		for (Model.TYPE type : Model.TYPE.values())
			lists.put(type, new ArrayList<DBObject>());
	}

	/**
	 * Fills the lists and the system row from the database.
	 */
	public void load() {
		DbAdapter dba = DbAdapter.getSingleInstance();
		for (Model.TYPE type : Model.TYPE.values())
			lists.put(type, dba.fetchGroupList(type, null));
		system = dba.getSystemObject();
	}

	/**
	 * The encrypted JSON text, or null on failure.
	 */
	public static String toJson(DataObject dto) {
		try {
			JSONObject root = new JSONObject();
			if (dto.system != null)
				root.put(SYSTEM, fieldsToJson(dto.system));
			for (Model.TYPE type : Model.TYPE.values()) {
				JSONArray array = new JSONArray();
				for (DBObject obj : dto.lists.get(type))
					array.put(fieldsToJson(obj));
				root.put(Model.getTypeName(type), array);
			}
			return new KeyEncryption().encryptString(root.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads what toJson wrote; lists missing from the text come back empty.
	 */
	public static DataObject fromJson(String json) throws IOException {
		try {
			JSONObject root = new JSONObject(new KeyEncryption().decryptString(json.trim()));
			DataObject dto = new DataObject();
			dto.system = new SystemObject();
			if (root.has(SYSTEM))
				jsonToFields(root.getJSONObject(SYSTEM), dto.system);
			for (Model.TYPE type : Model.TYPE.values()) {
				JSONArray array = root.optJSONArray(Model.getTypeName(type));
				for (int i = 0; array != null && i < array.length(); i++) {
					DBObject obj = DbAdapter.getDBObject(type);
					jsonToFields(array.getJSONObject(i), obj);
					dto.lists.get(type).add(obj);
				}
			}
			return dto;
		} catch (Exception e) {
			throw new IOException("Unreadable data", e);
		}
	}

	/** The stored fields of the object and its superclasses: no constants, no final headers. */
	private static List<Field> fields(Object obj) {
		List<Field> result = new ArrayList<Field>();
		for (Class<?> c = obj.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.isSynthetic()) {
					f.setAccessible(true);
					result.add(f);
				}
			}
		}
		return result;
	}

	private static JSONObject fieldsToJson(Object obj) throws Exception {
		JSONObject json = new JSONObject();
		for (Field f : fields(obj))
			json.put(f.getName(), f.get(obj));
		return json;
	}

	private static void jsonToFields(JSONObject json, Object obj) throws Exception {
		for (Field f : fields(obj)) {
			String name = f.getName();
			if (!json.has(name))
				continue;
			Class<?> t = f.getType();
			if (t == String.class)
				f.set(obj, json.getString(name));
			else if (t == int.class)
				f.setInt(obj, json.getInt(name));
			else if (t == long.class)
				f.setLong(obj, json.getLong(name));
			else if (t == boolean.class)
				f.setBoolean(obj, json.getBoolean(name));
		}
	}

	public List<DBObject> getList(Model.TYPE type) {
		return lists.get(type);
	}

	public SystemObject getSystem() {
		return system;
	}

	public void setSystem(SystemObject system) {
		this.system = system;
	}

	public List<DBObject> getBankAccountList() {
		return lists.get(Model.TYPE.BANK_ACCOUNT);
	}

	public List<DBObject> getCreditCardList() {
		return lists.get(Model.TYPE.CREDIT_CARD);
	}

	public List<DBObject> getEmailList() {
		return lists.get(Model.TYPE.EMAIL);
	}

	public List<DBObject> getGiftCardsList() {
		return lists.get(Model.TYPE.GIFT_CARD);
	}

	public List<DBObject> getIdDocumentList() {
		return lists.get(Model.TYPE.ID_DOCUMENT);
	}

	public List<DBObject> getMemberList() {
		return lists.get(Model.TYPE.MEMBERSHIP);
	}

	public List<DBObject> getOthersList() {
		return lists.get(Model.TYPE.OTHERS);
	}

	public List<DBObject> getPassportList() {
		return lists.get(Model.TYPE.PASSPORT);
	}

	public List<DBObject> getWebsiteList() {
		return lists.get(Model.TYPE.WEBSITE);
	}
}
