// Stand-in for the platform's enclosure module, which can't be had here.
package com.we.base.enclosure.param;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class EnclosureParam {
    /** the answer the attachments belong to */
    private long fromId;
}
