// Stand-in for the platform's matching module, which can't be had here.
package net.tfedu.business.matching.dto;

import lombok.Data;

@Data
public class QuestionRelateDto {
    private long questionId;
    /** 0 for none */
    private long parentQuestionId;
    private int orderNumber;
    private int orderQuestionNo;
    private double score;
    private String baseType;
}
