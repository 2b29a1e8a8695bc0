package com.jalberix.server.dao.models.transport;

import com.jalberix.server.dao.entity.Poi;

@SuppressWarnings("unused")
public class PoiDto {
    private String title;
    private String subtitle;


    public PoiDto() {
    }

    public PoiDto(Poi poi) {
        this.title = poi.getTitle();
        this.subtitle = poi.getSubtitle();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
