// Stand-in for the platform's enclosure module, which can't be had here.
package com.we.base.enclosure.dto;

import lombok.Data;

@Data
public class EnclosureMarkingDto {
    private long fromId;
    private String fileType;
    private String path;
    private String relativePath;
}
