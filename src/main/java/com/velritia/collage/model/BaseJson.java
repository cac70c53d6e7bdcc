package com.velritia.collage.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Parses JSON arrays into model lists with one shared Gson.
 */
public class BaseJson {

    private static final BaseJson INSTANCE = new BaseJson();

    private final Gson gson = new Gson();

    public static BaseJson get() {
        return INSTANCE;
    }

    /**
     * Throws JsonSyntaxException for malformed JSON.
     */
    public <T> List<T> toList(String json, Class<T> itemClass) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, itemClass).getType());
    }
}
