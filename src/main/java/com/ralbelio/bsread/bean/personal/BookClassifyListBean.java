/*
 * Holds one child entry of a classification: a string id, a name and a list of picture strings,
 * read from JSON or a Parcel. fromJson fills id and name with optString defaults and copies the
 * "pic_list" array, and fromJsonArray applies it to each object in an array. writeToParcel and the
 * Parcel constructor keep the same field order, and CREATOR rebuilds instances.
 */
package com.ralbelio.bsread.bean.personal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClassifyListBean implements Parcelable {

    private String id;
    private String name;
    /**
     * Stays null until fromJson reads a usable "pic_list" array or setPicList is called.
     */
    private List<String> picList;

    public List<String> getPicList() {
        return picList;
    }

    public void setPicList(List<String> picList) {
        this.picList = picList;
    }

    public static BookClassifyListBean fromJson(JSONObject object) {
        BookClassifyListBean bookClassifyList = new BookClassifyListBean();
        bookClassifyList.setId(object.optString("id"));
        bookClassifyList.setName(object.optString("name"));
        // getJSONArray throws when "pic_list" is missing or not an array, leaving picList null
        // rather than empty; an exception inside the loop also discards the partly filled list,
        // because setPicList runs only after the loop.
        try {
            JSONArray array = object.getJSONArray("pic_list");
            List<String> pics = new ArrayList<String>();
            for (int j = 0; j < array.length(); j++) {
                pics.add(array.getString(j));
            }
            bookClassifyList.setPicList(pics);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bookClassifyList;
    }

    /**
     * Elements that are not JSON objects are logged and skipped, so the result can be shorter than
     * the input array.
     */
    public static List<BookClassifyListBean> fromJsonArray(JSONArray jsonArray) {
        List<BookClassifyListBean> data = new ArrayList<BookClassifyListBean>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                BookClassifyListBean bookClassifyList = fromJson(jsonArray.getJSONObject(i));
                data.add(bookClassifyList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor; a null picList is written as a null
        // marker that createStringArrayList reads back as null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeStringList(this.picList);
    }

    public BookClassifyListBean() {
    }

    protected BookClassifyListBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.picList = in.createStringArrayList();
    }

    public static final Creator<BookClassifyListBean> CREATOR = new Creator<BookClassifyListBean>() {
        @Override
        public BookClassifyListBean createFromParcel(Parcel source) {
            return new BookClassifyListBean(source);
        }

        @Override
        public BookClassifyListBean[] newArray(int size) {
            return new BookClassifyListBean[size];
        }
    };
}
