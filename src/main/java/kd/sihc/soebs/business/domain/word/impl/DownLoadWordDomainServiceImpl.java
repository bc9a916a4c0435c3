package kd.sihc.soebs.business.domain.word.impl;

/**
 * Word 导出领域服务；循环段落处理（LoopParagraphsHandler）以它的名义记录日志。
 */
public class DownLoadWordDomainServiceImpl {
}
