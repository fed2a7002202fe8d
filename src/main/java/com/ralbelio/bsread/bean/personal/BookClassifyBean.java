/*
 * Holds one classification entry (an int id, a type, a name and a list of BookClassifyListBean
 * children) and moves it between JSON and a Parcel. fromJson and fromJsonArray build instances
 * from org.json data, with the children parsed by BookClassifyListBean.fromJsonArray.
 * writeToParcel and the Parcel constructor mirror each other field by field, and CREATOR lets
 * Android rebuild the object, children included through their own CREATOR.
 */
package com.ralbelio.bsread.bean.personal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClassifyBean implements Parcelable {

    private int id;
    private String type;
    private String name;
    /**
     * Starts as an empty list, so getList returns non-null unless setList or a Parcel read
     * supplies null.
     */
    private List<BookClassifyListBean> list = new ArrayList<BookClassifyListBean>();

    /**
     * Missing fields fall back to the optInt/optString defaults (0 and ""). list is set only when
     * "list" is a JSON array; otherwise it stays empty.
     */
    public static BookClassifyBean fromJson(JSONObject object) {
        BookClassifyBean bookClassify = new BookClassifyBean();
        bookClassify.setId(object.optInt("id"));
        bookClassify.setType(object.optString("type"));
        bookClassify.setName(object.optString("name"));
        if (object.optJSONArray("list") != null) {
            bookClassify.setList(BookClassifyListBean.fromJsonArray(object.optJSONArray("list")));
        }
        return bookClassify;
    }

    /**
     * An element that is not a JSON object makes getJSONObject throw; it is logged and skipped, so
     * [{...}, 5, {...}] yields 2 beans.
     */
    public static List<BookClassifyBean> fromJsonArray(JSONArray jsonArray) {
        List<BookClassifyBean> data = new ArrayList<BookClassifyBean>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                BookClassifyBean bookClassifyBean = fromJson(jsonArray.getJSONObject(i));
                data.add(bookClassifyBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BookClassifyListBean> getList() {
        return list;
    }

    public void setList(List<BookClassifyListBean> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, type, name, children) must match the read order in the Parcel
        // constructor; changing one side alone shifts every later field.
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeTypedList(this.list);
    }

    public BookClassifyBean() {
    }

    protected BookClassifyBean(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.name = in.readString();
        // createTypedArrayList returns null when writeTypedList was given a null list.
        this.list = in.createTypedArrayList(BookClassifyListBean.CREATOR);
    }

    public static final Creator<BookClassifyBean> CREATOR = new Creator<BookClassifyBean>() {
        @Override
        public BookClassifyBean createFromParcel(Parcel source) {
            return new BookClassifyBean(source);
        }

        @Override
        public BookClassifyBean[] newArray(int size) {
            return new BookClassifyBean[size];
        }
    };
}
