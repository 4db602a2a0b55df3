// Stand-in for the host framework's module com.zoho.yali.core.view.uicontrol.chain: required by the
// datasource, nothing of it used.
module com.zoho.yali.core.view.uicontrol.chain {
}
