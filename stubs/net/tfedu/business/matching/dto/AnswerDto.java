// Stand-in for the platform's matching module, which can't be had here.
package net.tfedu.business.matching.dto;

import lombok.Data;

@Data
public class AnswerDto {
    private long id;
    private long questionId;
    private long createrId;
    private long classId;
    private String answer;
    private int correct;
    private double gainScore;
    private int orderNumber;
    private String baseType;
}
