// Stand-in for the platform's matching module, which can't be had here.
package net.tfedu.business.matching.param.base;

import lombok.Data;

@Data
public class AnswerParam {
    private long releaseId;
    private long workId;
    private int sort;
}
