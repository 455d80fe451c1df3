<%@ page contentType="text/html;charset=UTF-8" import="com.taobao.tae.design.rules.core.*" %>
<% ProductRuleDO productRule = (ProductRuleDO) request.getAttribute("productRule");
   PageRuleDO pageRule = (PageRuleDO) request.getAttribute("pageRule");
   ModuleRuleDO moduleRule = (ModuleRuleDO) request.getAttribute("moduleRule"); %>
<html><head><title><%= moduleRule.getModuleName() %></title></head><body>
<h1><%= moduleRule.getModuleName() %> (<%= moduleRule.getModulePrototypeId() %>)</h1>
<p>On <%= pageRule.getPageName() %> of <%= productRule.getProductName() %>: widths <%= moduleRule.getSupportWidthAsString() %>,
at most <%= moduleRule.getMaxAppend() %>, required <%= moduleRule.getRequired() %>, editable <%= moduleRule.getEditable() %>,
movable <%= moduleRule.getMovable() %>, deleteable <%= moduleRule.getDeleteable() %></p>
</body></html>
