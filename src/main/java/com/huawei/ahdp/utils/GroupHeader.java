/*
 * Bean holding only a group title, which stays null until setTitle is called.
 */
package com.huawei.ahdp.utils;

/**
 * One group of an expandable app list; the adapters show its title as the group row.
 */
public class GroupHeader
{
    private String title;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
