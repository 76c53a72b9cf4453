// Stand-in for the platform's matching module, which can't be had here.
package net.tfedu.business.matching.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class AnswerCorrectMoreJsonDto {
    private List<Map<String, Object>> correctJsonObjectList;
}
