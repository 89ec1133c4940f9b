package br.com.mibevel.product.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;

/**
 * One node of a product's variation tree: a value (for example "Red") of the variation type, with
 * one level per entry of Product.OrderedVarations below the root. Each node keeps the SKU that
 * first reached it and whether that SKU is in stock.
 */
public class ProductVariationTree {

    private final String value;
    private final OrderVariation type;
    private final List<ProductVariationTree> childs = new ArrayList<>();
    private ProductVariationTree parent;
    private int skuPosition;
    private Sku sku;
    private boolean enabled;

    public ProductVariationTree(String value, OrderVariation type) {
        this.value = value;
        this.type = type;
    }

    /**
     * The child with this value, or null if there is none.
     */
    public ProductVariationTree getNode(String value) {
        for (ProductVariationTree child : childs) {
            if (child.value.equals(value)) {
                return child;
            }
        }
        return null;
    }

    public ProductVariationTree getNode(int index) {
        return childs.get(index);
    }

    public void addNode(ProductVariationTree node) {
        childs.add(node);
    }

    public int getChildsSize() {
        return childs.size();
    }

    public String getValue() {
        return value;
    }

    public OrderVariation getType() {
        return type;
    }

    public ProductVariationTree getParent() {
        return parent;
    }

    public void setParent(ProductVariationTree parent) {
        this.parent = parent;
    }

    public int getSkuPosition() {
        return skuPosition;
    }

    public void setSkuPosition(int skuPosition) {
        this.skuPosition = skuPosition;
    }

    public Sku getSku() {
        return sku;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * An empty root.
     */
    public static ProductVariationTree create() {
        return new ProductVariationTree("root", new OrderVariation());
    }

    /**
     * Builds the tree under root and returns the number of nodes created, which bounds the nodes
     * of any one level. For every SKU it walks the cartesian product of that SKU's values for each
     * variation, using an explicit stack instead of recursion. Nodes with the same value under the
     * same parent are shared, so each distinct value path exists once. The SKU that first creates
     * a node becomes its owner (sku and skuPosition), and the node is enabled when any seller of
     * that SKU has stock. For example, with OrderedVarations [Color, Size] and a SKU whose
     * variations are Color=[Red] and Size=[M, L], the tree gets root→Red→M and root→Red→L.
     * OrderedVarations must already be sorted.
     */
    public static int generate(ProductVariationTree root, Product product) {
        // The root stands for the first SKU (skuPosition 0). With no variation levels it is the
        // whole choice.
        root.setSkuPosition(0);
        root.setSku(product.getSkus().get(0));

        if (product.OrderedVarations == null || product.OrderedVarations.isEmpty()) {
            return 0;
        }

        int size = 0;

        for (int i = 0; i < product.getSkus().size(); i++) {
            final Sku sku = product.getSkus().get(i);
            final Stack<ForStack> myStack = new Stack<>();

            ForStack actual = new ForStack();
            actual.variation = product.OrderedVarations.get(0);
            actual.position = 0;
            actual.node = root;
            // Walking stops for this SKU as soon as it has no variations map or lacks a value list
            // for the current variation name. Deeper levels of such a SKU are then never added.
            while (sku.getVariations() != null && sku.getVariations().get(actual.variation.getName()) != null && actual.position <= sku.getVariations().get(actual.variation.getName()).size()) {
                final List<String> values = sku.getVariations().get(actual.variation.getName());
                // All values at this level are done. Pop back to the parent frame and advance to
                // its next value; at the top level this ends the SKU.
                if (actual.position == values.size()) {
                    if (myStack.size() == 0) {
                        break;
                    }
                    actual = myStack.pop();
                    actual.position++;
                } else {
                    ProductVariationTree node = actual.node.getNode(values.get(actual.position));

                    // A node is only configured when first created. A later SKU reaching the same
                    // path neither replaces its owner nor changes its enabled flag.
                    if (node == null) {
                        node = new ProductVariationTree(values.get(actual.position), actual.variation);
                        node.setParent(actual.node);
                        node.setSkuPosition(i);
                        node.setSku(sku);
                        if (sku.getSellers() != null) {
                            for (int j = 0; j < sku.getSellers().size(); j++) {
                                if (sku.getSellers().get(j).Quantity > 0) {
                                    node.setEnabled(true);
                                    break;
                                }
                            }
                        }

                        actual.node.addNode(node);
                        size++;
                    }

                    // At the deepest level there is no child to descend into, so move to the next
                    // sibling value. Otherwise push this frame and start the next variation level
                    // under the node just found or created.
                    if (myStack.size() + 1 >= product.OrderedVarations.size()) {
                        actual.position++;
                    } else {
                        myStack.push(actual);
                        actual = new ForStack();
                        actual.position = 0;
                        actual.node = node;
                        actual.variation = product.OrderedVarations.get(myStack.size());
                    }
                }
            }
        }

        return size;
    }

    /**
     * Recomputes the enabled flag of every node below root from its owning SKU, for example after
     * the sellers' stock was rewritten. A product without variations has no tree (a null root):
     * nothing to do.
     */
    public static void update(ProductVariationTree root, Product product, SkuPredicate isEnabled) {
        if (root == null) {
            return;
        }
        for (ProductVariationTree child : root.childs) {
            child.setEnabled(isEnabled.test(product.getSkus().get(child.getSkuPosition())));
            update(child, product, isEnabled);
        }
    }

    public interface SkuPredicate {
        boolean test(Sku sku);
    }

    /**
     * One frame of the tree walk: the variation level being expanded, the index into the SKU's
     * values for it, and the node that new children are attached under.
     */
    private static class ForStack {
        ProductVariationTree node;
        int position;
        OrderVariation variation;
    }
}
