package com.obvelor.lisaint.agent;

import com.obvelor.lisa.remote.transactions.TransactionFrame;
import com.obvelor.lisaint.utils.DoNotUseThisStrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the extra information of a frame tree by frame id, so that it can be handed out frame
 * by frame, and writes a Java call of a frame as text.
 */
class TransactionFrameCompressor {

  private Map<String, ExtraFrameInfo> extraInfos = new HashMap<String, ExtraFrameInfo>();

  TransactionFrameCompressor() {
  }

  /**
   * Takes in the extra information of the frame and of all frames below it; the frames are left
   * as they are.
   *
   * @param frame the root of the tree
   */
  void compressTransactionFrame(TransactionFrame frame) {
    if (frame.getExtraInfo() != null) {
      extraInfos.put(frame.getFrameId(), frame.getExtraInfo());
    }
    List<TransactionFrame> children = frame.getChildren();
    if (children != null) {
      for (TransactionFrame child : children) {
        compressTransactionFrame(child);
      }
    }
  }

  /**
   * @param frameId the frame's id
   * @param remove  whether to hand it out only once
   * @return the extra information of that frame, or null if it has none
   */
  ExtraFrameInfo getExtraInfo(String frameId, boolean remove) {
    return remove ? extraInfos.remove(frameId) : extraInfos.get(frameId);
  }

  /**
   * @return the call as <code>className.method(request)</code>
   */
  String makeJavaCall(TransactionFrame frame) {
    return frame.getClassName() + "." + frame.getMethod() + "(" + DoNotUseThisStrUtil.safeString(frame.getRequest()) + ")";
  }
}
