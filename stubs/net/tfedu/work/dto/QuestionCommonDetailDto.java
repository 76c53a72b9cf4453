// Stand-in for the platform's work module, which can't be had here.
package net.tfedu.work.dto;

import lombok.Data;

@Data
public class QuestionCommonDetailDto {
    private long id;
    private String typeCode;
    private String baseType;
}
