/*
 * Renders one record to PDF with a print template and stores the PDF in the attachment file
 * service under a new name, returning its URL. getPrintTplPerpetualUrl runs executePrint, takes
 * the path of the first generated file and passes it to uploadFilePerpetual. deletePrintFile
 * removes a stored file by that URL, and nothing else here deletes it.
 */
package kd.sihc.soebs.business.application.external;

import com.google.common.collect.ImmutableList;

import java.io.InputStream;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.util.FileNameUtils;

public class PrintTemplateService {

    /**
     * One attachment file service, shared by uploadFilePerpetual and deletePrintFile.
     */
    private static final FileService service = FileServiceFactory.getAttachmentFileService();

    /**
     * 根据单据配置的功能中的模板，将当前单据转换为pdf，并保存到文件服务中，用于永久下载，需要及时清理该文件
     * @param tplId
     * @param pkId
     * @param fileName
     * @Param pageId 动态表单entityNum
     * @return
     */
    public String getPrintTplPerpetualUrl(String tplId, Long pkId, String fileName, String pageId){
        PrtAttach prtAttach = executePrint(tplId, pkId, pageId);
        // executePrint submits one task for one record, so only the first attachment detail's path
        // is read.
        String pathExecutePrint = prtAttach.getAttachDetail().get(0).getFilePath();
        return uploadFilePerpetual(pathExecutePrint, fileName);
    }

    /**
     * 将打印文件上传到附件文件服务，返回永久下载地址
     * @param filePath 附件地址
     * @param fileName 导出文件名称
     * @return
     */
    public String uploadFilePerpetual(String filePath, String fileName){
        InputStream fileInputStream =  BosPrintServiceHelper.getFileInputStream(filePath);
        RequestContext requestContext = RequestContext.get();
        //附件永久名称
        String uuid = UUID.randomUUID().toString();
        // The stored path is built from the current request's tenant ID and account ID, the UUID
        // and the given file name.
        String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), uuid, fileName);
        FileItem fileItem = new FileItem(fileName, pathParam, fileInputStream);
        return service.upload(fileItem);
    }

    public void deletePrintFile(String url){
        service.delete(url);
    }

    /**
     *编排并打印模板
     * @param tplId
     * @param pkId
     * @return
     */
    private PrtAttach executePrint(String tplId, Long pkId, String pageId){
        PrintTask printTask = new PrintTask();
        printTask.setTplId(tplId);
        // Exactly one task with one primary key is submitted, so the print run covers a single
        // record.
        printTask.setPkIds(ImmutableList.of(pkId));
        PrintWork printWork = new PrintWork();
        printWork.setTaskList(ImmutableList.of(printTask));
        // Output language follows the current request's language and the export type is fixed to
        // PDF; pageId names the dynamic form passed to the print service.
        printWork.setPrintLang(RequestContext.get().getLang().toString());
        printWork.setExpType("pdf");
        printWork.setPageId(pageId);
        return BosPrintServiceHelper.execPrint(printWork);
    }



}
