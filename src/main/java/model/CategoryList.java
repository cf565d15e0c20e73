package model;

import java.util.ArrayList;

/**
 * The theme categories of the cached tab list. ThemeJsonCache.parseCategories fills ids and names
 * in step, so index i is the same category in both.
 */
public class CategoryList {
    public ArrayList<String> ids = new ArrayList<>();
    public ArrayList<String> names = new ArrayList<>();
}
