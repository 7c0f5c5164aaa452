// Stand-in for the registry's resource record class (org.us_vo.www.SimpleResource of the VO registry
// client), which cannot be had here: only the members the query program uses.
package org.us_vo.www;

public class SimpleResource
{
    private String shortName;
    private String title;
    private String serviceURL;

    public SimpleResource(String shortName, String title, String serviceURL) {
        this.shortName = shortName;
        this.title = title;
        this.serviceURL = serviceURL;
    }

    public String getShortName() { return shortName; }
    public String getTitle() { return title; }
    public String getServiceURL() { return serviceURL; }
}
