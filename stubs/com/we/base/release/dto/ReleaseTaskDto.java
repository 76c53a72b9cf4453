// Stand-in for the platform's release module, which can't be had here.
package com.we.base.release.dto;

import java.util.Date;

import lombok.Data;

@Data
public class ReleaseTaskDto {
    private long id;
    private long userId;
    private int state;
    private Date updateTime;
    private Integer useTime;
    /** answer mode */
    private String extend4;
}
