/*
 * Flattens a jsoup element tree into a simple HTML string for printing. formatHTMLTags walks the
 * tree: head sets a flag when a formatting tag (b, h1 to h6, u, i, small, big) opens, and tail
 * clears it. addTextNode then wraps each text node in the single highest-priority open tag. Layout
 * tags from haystack are copied as open and close pairs, br as one tag and img whole; all other
 * tags are dropped but their text is kept. The buffer, counter and flags are instance state, so
 * calls on one instance must not overlap.
 */
package br.com.talrezo.printer.Util;

import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public class HtmlUtil {

    /**
     * Each flag is true only between the head and tail of a matching element. Because it is a
     * boolean, not a count, closing an inner duplicate such as a b inside a b clears it for the
     * rest of the outer one.
     */
    private boolean isTag_B_Open;
    private boolean isTag_h1_Open;
    private boolean isTag_h2_Open;
    private boolean isTag_h3_Open;
    private boolean isTag_h4_Open;
    private boolean isTag_h5_Open;
    private boolean isTag_h6_Open;
    private boolean isTag_U_Open;
    private boolean isTag_I_Open;
    private boolean isTag_Small_Open;
    private boolean isTag_Big_Open;
    /**
     * Total length of everything appended in the current call; reset at the start of that call.
     */
    private int widthBuffer;
    private String FORMAT = "<%s>%s</%s>";
    private StringBuilder buffer;
    /**
     * Tag names handled at all. Names outside this list, such as div or span, produce no markup,
     * but their text nodes still pass through.
     */
    private final String[] haystack = {"p", "b", "h1", "h2", "h3", "h4", "h5", "h6","u","i","small","big",
            "reverse", "left", "right", "center", "tab1", "tab2", "tab3", "tab4", "tab5", "tab6", "tab7", "tab8", "tab9", "tab10"};

    public String formatHTMLTags(Element element){

        // These are reset per call. The flags are not reset here; they start false again only
        // because each tail undoes its head.
        widthBuffer = 0;
        buffer = new StringBuilder();

        // NodeTraversor visits depth-first, calling head on entering and tail on leaving each
        // node, so a flag stays set exactly while its element's descendants are visited.
        NodeTraversor.traverse(new NodeVisitor() {
            public void head(Node node, int depth) {
                String name = node.nodeName();
                if (node instanceof TextNode) {
                    boolean textAdded = addTextNode(node);

                    // Text outside any formatting tag is copied without a wrapper.
                    if (!textAdded){
                        append(node.toString());
                    }
                }
                else if (StringUtil.in(name, haystack)) {
                    if(StringUtil.in(name, "b")){
                        isTag_B_Open = true;
                    }else if (StringUtil.in(name, "h1")){
                        isTag_h1_Open = true;
                    }else if (StringUtil.in(name, "h2")){
                        isTag_h2_Open = true;
                    }else if (StringUtil.in(name, "h3")){
                        isTag_h3_Open = true;
                    }else if (StringUtil.in(name, "h4")){
                        isTag_h4_Open = true;
                    }else if (StringUtil.in(name, "h5")){
                        isTag_h5_Open = true;
                    }else if (StringUtil.in(name, "h6")){
                        isTag_h6_Open = true;
                    }else if (StringUtil.in(name, "u")){
                        isTag_U_Open = true;
                    }else if (StringUtil.in(name, "i")){
                        isTag_I_Open = true;
                    }else if (StringUtil.in(name, "small")){
                        isTag_Small_Open = true;
                    }else if (StringUtil.in(name, "big")){
                        isTag_Big_Open = true;
                    }else{
                        append(String.format("<%s>", name));
                    }
                }

            }

            public void tail(Node node, int depth) {
                String name = node.nodeName();
                if (StringUtil.in(name, haystack)) {
                    if(StringUtil.in(name, "b")){
                        isTag_B_Open = false;
                    }else if (StringUtil.in(name, "h1")){
                        isTag_h1_Open = false;
                    }else if (StringUtil.in(name, "h2")){
                        isTag_h2_Open = false;
                    }else if (StringUtil.in(name, "h3")){
                        isTag_h3_Open = false;
                    }else if (StringUtil.in(name, "h4")){
                        isTag_h4_Open = false;
                    }else if (StringUtil.in(name, "h5")){
                        isTag_h5_Open = false;
                    }else if (StringUtil.in(name, "h6")){
                        isTag_h6_Open = false;
                    }else if (StringUtil.in(name, "u")){
                        isTag_U_Open = false;
                    }else if (StringUtil.in(name, "i")){
                        isTag_I_Open = false;
                    }else if (StringUtil.in(name, "small")){
                        isTag_Small_Open = false;
                    }else if (StringUtil.in(name, "big")){
                        isTag_Big_Open = false;
                    }else{
                        append(String.format("</%s>", name));
                    }
                }
                // br is written once, without a closing tag.
                if (StringUtil.in(name, "br")) {
                    append(String.format("<%s>", name));
                }
                // "img" has no children either; it is emitted whole, so its src reaches obtemBitmap.
                if (StringUtil.in(name, "img")) {
                    append(node.outerHtml());
                }
            }
        }, element);

        return buffer.toString();
    }

    /**
     * Wraps the text in only the first open tag in the order below. For example, in <b>Hi
     * <i>x</i></b> the text "x" has both b and i open, so it becomes <b>x</b> and the italic is
     * lost.
     */
    private boolean addTextNode(Node node) {

            if(isTag_B_Open){
                append(format("b", node.toString()));
                return true;
            }else if(isTag_h1_Open){
                append(format("h1", node.toString()));
                return true;
            }else if(isTag_h2_Open){
                append(format("h2", node.toString()));
                return true;
            }else if(isTag_h3_Open){
                append(format("h3", node.toString()));
                return true;
            }else if(isTag_h4_Open){
                append(format("h4", node.toString()));
                return true;
            }else if(isTag_h5_Open){
                append(format("h5", node.toString()));
                return true;
            }else if(isTag_h6_Open){
                append(format("h6", node.toString()));
                return true;
            }else if(isTag_U_Open){
                append(format("u", node.toString()));
                return true;
            }else if(isTag_I_Open){
                append(format("i", node.toString()));
                return true;
            }else if(isTag_Small_Open){
                append(format("small", node.toString()));
                return true;
            }else if(isTag_Big_Open){
                append(format("big", node.toString()));
                return true;
            }
            return false;
    }
    /**
     * All output goes through here, so widthBuffer stays equal to the buffer's length.
     */
    private void append(String text) {
        buffer.append(text);
        widthBuffer += text.length();
    }

    /**
     * For example, format("u", "Total") returns <u>Total</u>.
     */
    private String format(String tag, String text) {
        return String.format(FORMAT, tag, text, tag);
    }

}
