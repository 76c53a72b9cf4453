// Stand-in for the platform's enclosure module, which can't be had here.
package com.we.base.enclosure.dto;

import lombok.Data;

@Data
public class EnclosureDto {
    private long id;
}
