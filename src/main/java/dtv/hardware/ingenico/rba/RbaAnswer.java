package dtv.hardware.ingenico.rba;

import dtv.hardware.question.Answer;
import dtv.hardware.question.IAnswer;
import dtv.hardware.question.QuestionEnum;
import dtv.pos.iframework.hardware.IHardwareType;

/**
 * Device-sourced answer; the factory below gives the plain case, while the protected constructor
 * lets subclasses set the canceled or error flags.
 */
public class RbaAnswer extends Answer {

  /**
   * Creates a new form answer that is neither canceled nor an error.
   * 
   * @param rArgSourceType
   * @param rArgQuestion
   * @param rArgAnswer
   */
  public static IAnswer makeFormAnswer(IHardwareType<?> rArgSourceType, QuestionEnum rArgQuestion, String rArgAnswer) {
    return new RbaAnswer(rArgSourceType, rArgQuestion, rArgAnswer, false, false);
  }

  protected RbaAnswer(IHardwareType<?> rArgSourceType, QuestionEnum rArgQuestion, String rArgData,
      boolean rArgIsCanceled, boolean rArgIsError) {
    super(rArgSourceType, rArgQuestion, rArgData, rArgIsCanceled, rArgIsError);
  }

}
